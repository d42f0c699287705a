/*
 * Forwards key presses on the support menu button to Status, which sends menu code 4 when the key
 * is Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jMenuSupportButton_KeyAdapter extends KeyAdapter
{
  private Status adaptee;

  Status_jMenuSupportButton_KeyAdapter(Status adaptee)
  {
    this.adaptee = adaptee;
  }
    
  public void keyPressed(KeyEvent e) 
  {
    adaptee.jMenuSupportButton_keyPressed(e);
  }

}
