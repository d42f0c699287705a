/*
 * Forwards key presses on the advanced menu button to Status, which sends menu code 5 when the key
 * is Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jMenuAdvancedButton_KeyAdapter extends KeyAdapter
{
  private Status adaptee;

  Status_jMenuAdvancedButton_KeyAdapter(Status adaptee) 
  {
    this.adaptee = adaptee;
  }
     
  public void keyPressed(KeyEvent e) 
  {
    adaptee.jMenuAdvancedButton_keyPressed(e);
  }

}
