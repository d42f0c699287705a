/*
 * Forwards key presses on the status menu button to Status, which sends menu code 2 on Enter and
 * selects the button.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jMenuStatusButton_KeyAdapter extends KeyAdapter
{
  private Status adaptee;

  Status_jMenuStatusButton_KeyAdapter(Status adaptee) 
  {
    this.adaptee = adaptee;
  }
    
  public void keyPressed(KeyEvent e) 
  {
    adaptee.jMenuStatusButton_keyPressed(e);
  }
}
