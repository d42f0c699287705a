/*
 * Forwards key presses on the Advanced menu entry to Advance, which marks that entry selected on
 * Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MenuAdvancedButtonKeyAdapter extends KeyAdapter 
{ 
	private Advance adaptee ; 
	MenuAdvancedButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; } 
	public void keyPressed(KeyEvent e) { adaptee.jMenuAdvancedButton_keyPressed(e); } 
}
