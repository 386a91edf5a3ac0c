/*
 * Finishes the owner at once when its url is null or empty; otherwise downloads that url through a
 * callback wrapping this task.
 */
package de.rendavia.mticket.response;

class ChannelOpenTask implements Runnable {
  final Messaging owner;

  ChannelOpenTask(Messaging owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.url == null || owner.url.length() <= 0) {
      owner.onFinished();
    } else {
      FileDownloader.download(owner.url, new FileCallbackAdapter(this));
    }
  }
}
