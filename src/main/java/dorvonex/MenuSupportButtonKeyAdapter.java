/*
 * Forwards key presses on the Support menu entry to Advance, which sends menu message 4 on Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MenuSupportButtonKeyAdapter extends KeyAdapter 
{ 
	private Advance adaptee ; 
	MenuSupportButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; } 
	public void keyPressed(KeyEvent e) { adaptee.jMenuSupportButton_keyPressed(e); } 
}
