/*
 * Forwards key presses on the Exit menu entry to Advance, which sends menu message 6 on Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MenuExitButtonKeyAdapter extends KeyAdapter 
{ 
	private Advance adaptee ; 
	MenuExitButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; } 
	public void keyPressed(KeyEvent e) { adaptee.jMenuExitButton_keyPressed(e); } 
}
