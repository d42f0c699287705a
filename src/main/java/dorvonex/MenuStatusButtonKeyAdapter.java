/*
 * Forwards key presses on the Status menu entry to Advance, which sends menu message 2 on Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MenuStatusButtonKeyAdapter extends KeyAdapter 
{ 
	private Advance adaptee ; 
	MenuStatusButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; } 
	public void keyPressed(KeyEvent e) { adaptee.jMenuStatusButton_keyPressed(e); } 
}
