/*
 * Chooses a file name in targetDir, gets a file id for it, and passes that id with the owner's
 * retry count to the owner's callback. Renaming happens only while the owner is not stopped and
 * has no retries; otherwise the original name is kept even if taken.
 */
package unnamed;

final class UniqueNameTask implements Runnable {
  private PhotoFolder owner;

  private final String originalPath;

  private final String targetDir;

  private final int mode;

  UniqueNameTask(PhotoFolder owner, String originalPath, String targetDir, int mode) {
    this.owner = owner;
    this.originalPath = originalPath;
    this.targetDir = targetDir;
    this.mode = mode;
  }

  public final void run() {
    String name = this.originalPath;
    if (!PhotoFolder.isStopped(this.owner) &&
      PhotoFolder.getRetries(this.owner) == 0)

      // append the last 7 digits of the clock until the name is free
      while (FileStore.exists(name, this.targetDir)) {
        String extension = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
          extension = name.substring(dot, name.length());
          name = name.substring(0, dot);
        }
        String timeText = String.valueOf(System.currentTimeMillis());
        // Example: if photo.jpg exists, the name becomes photo_ plus the clock's last seven digits
        // plus .jpg; if that name exists too, a second suffix is added after the first.
        String suffix = timeText.substring(timeText.length() - 7, timeText.length());
        name = new StringBuffer(String.valueOf(name)).append("_").append(suffix)
          .append(extension).toString();
      }
    int fileId;
    // Mode 1 resolves an id for the name; every other mode allocates a new one.
    if (this.mode == 1) {
      fileId = FileStore.resolveId(name, this.targetDir, this.mode);
    } else {
      fileId = FileStore.allocateId(name, this.targetDir, this.mode);
    }
    PhotoFolder.getCallback(this.owner).complete(fileId,
      PhotoFolder.getRetries(this.owner));
  }
}
