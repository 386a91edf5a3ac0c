/*
 * When a file is ready, hands it to owner.owner with setFile, then calls invalidate and
 * notifyChanged on it. The success flag is not checked.
 */
package de.rendavia.mticket.response;

import java.io.File;

class FileCallbackAdapter implements FileCallback {
    final ChannelOpenTask owner;

    FileCallbackAdapter(ChannelOpenTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onFileReady(boolean success, File file) {
        this.owner.owner.setFile(file);
        this.owner.owner.invalidate();
        this.owner.owner.notifyChanged();
    }
}
