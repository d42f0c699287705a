/*
 * Forwards key presses on the Firewall menu entry to Advance, which sends menu message 3 on Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MenuFirewallButtonKeyAdapter extends KeyAdapter 
{ 
	private Advance adaptee ; 
	MenuFirewallButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; } 
	public void keyPressed(KeyEvent e) { adaptee.jMenuFirewallButton_keyPressed(e); } 
}
