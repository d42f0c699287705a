/*
 * Forwards key presses on the Restore button to Advance, which opens the restore dialog on Enter
 * while enabled.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RestoreButtonKeyAdapter extends KeyAdapter 
{
	private Advance adaptee ;
	RestoreButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; }
	public void keyPressed(KeyEvent e) { adaptee.RestoreButton_keyPressed(e); }
}
