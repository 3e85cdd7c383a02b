/*
 * Receiver for hint, message and label text, each given as a CharSequence.
 */
package com.PrilaTro.BattleApp.interfaces;

public interface TextCallback {
    public void setHint(CharSequence text);
    public void setMessage(CharSequence text);
    public void setLabel(CharSequence text);

}
