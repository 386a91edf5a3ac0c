/*
 * Login response whose getStatus returns the stored level instead of the status passed to the
 * superclass; both constructors take the level last.
 */
package de.rendavia.mticket.response;

class LevelConnection extends LoginResponse {
    private int level;

    public LevelConnection(String clientId, String tac, int level) {
        super(clientId, tac);
        this.level = level;
    }

    public LevelConnection(String tac, String clientId, int status, String id, String type, long aState, long aLimit, int newLevel) {
        super(tac, clientId, status, id, type, aState, aLimit);
        this.level = newLevel;
    }

    @Override
    public int getStatus() {
        return this.level;
    }
}
