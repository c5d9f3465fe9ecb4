package unnamed;

final class PhotoViewTask implements Runnable {
  private PhotoFolder owner;

  PhotoViewTask(PhotoFolder owner) {
    this.owner = owner;
  }

  public final void run() {
    String path = (String)PhotoFolder.getItems(this.owner).elementAt(PhotoFolder.getIndex(this.owner));
    int fileId = FileStore.resolveId(path, PhotoFolder.getBaseDir(),
      1);
    MessageView view = new MessageView(PhotoFolder.getApp(this.owner));
    FileHandle handle = new FileHandle(fileId);
    view.loadImage(handle, FileStore.getSize(fileId));
    handle.close();
  }
}
