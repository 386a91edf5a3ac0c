/*
 * Read-only view that keeps the source's length but reports '*' at every index. For example, "abc"
 * reads as "***", and subSequence masks the matching slice in the same way.
 */
package de.rendavia.mticket.response;

class MaskedCharSequence implements CharSequence {
    private CharSequence source;
    public MaskedCharSequence(CharSequence source) {
        this.source = source;
    }
    @Override public char charAt(int index) {
        return '*';
    }
    @Override public int length() {
        return source.length();
    }
    @Override public CharSequence subSequence(int start, int end) {
        return new MaskedCharSequence(source.subSequence(start, end));
    }
}
