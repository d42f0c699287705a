/*
 * Forwards key presses on the firewall menu button to Status, which sends menu code 3 when the key
 * is Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jMenuFirewallButton_KeyAdapter extends KeyAdapter
{
  private Status adaptee;

  Status_jMenuFirewallButton_KeyAdapter(Status adaptee)
  {
    this.adaptee = adaptee;
  }
  
  public void keyPressed(KeyEvent e) 
  {
    adaptee.jMenuFirewallButton_keyPressed(e);
  }
}
