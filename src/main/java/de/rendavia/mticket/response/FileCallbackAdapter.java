package de.rendavia.mticket.response;

import java.io.File;

class FileCallbackAdapter implements FileCallback {
    final TileOwner owner;

    FileCallbackAdapter(TileOwner owner) {
        super();
        this.owner = owner;
    }

    /**
     * success is not read. The target is updated, invalidated and notified in every case.
     */
    @Override
    public void onFileReady(boolean success, File file) {
        this.owner.target.setFile(file);
        this.owner.target.invalidate();
        this.owner.target.notifyChanged();
    }
}
