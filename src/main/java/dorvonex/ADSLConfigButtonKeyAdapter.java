/*
 * Forwards key presses on the ADSL menu entry to Advance, whose handler reacts only to Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ADSLConfigButtonKeyAdapter extends KeyAdapter 
{
	private Advance adaptee ;
	ADSLConfigButtonKeyAdapter(Advance adaptee) { this.adaptee = adaptee; }
	public void keyPressed(KeyEvent e) { adaptee.jADSLConfigButton_keyPressed(e); }
}
