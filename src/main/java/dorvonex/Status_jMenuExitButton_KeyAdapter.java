/*
 * Forwards key presses on the exit menu button to Status, which sends menu code 6 when the key is
 * Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jMenuExitButton_KeyAdapter extends KeyAdapter
{
  private Status adaptee;

  Status_jMenuExitButton_KeyAdapter(Status adaptee)
  {
    this.adaptee = adaptee;
  }
    
  public void keyPressed(KeyEvent e) 
  {
    adaptee.jMenuExitButton_keyPressed(e);
  }
}
