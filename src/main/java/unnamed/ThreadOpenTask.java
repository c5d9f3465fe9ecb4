package unnamed;

final class ThreadOpenTask implements Runnable {
  private ThreadController owner;

  ThreadOpenTask(ThreadController owner) {
    this.owner = owner;
  }

  public final void run() {
    String path = (String)ThreadController.getItems(this.owner).elementAt(ThreadController.getIndex(this.owner));
    int fileId = FileStore.resolveId(path, ThreadController.getBaseDir(),
      1);
    MessageView view = new MessageView(ThreadController.getApp(this.owner));
    FileHandle handle = new FileHandle(fileId);
    view.loadImage(handle, FileStore.getSize(fileId));
    handle.close();
  }
}
