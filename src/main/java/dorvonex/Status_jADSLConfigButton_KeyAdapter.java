/*
 * Forwards key presses on the ADSL configuration button to Status, which sends menu code 1 when
 * the key is Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jADSLConfigButton_KeyAdapter extends KeyAdapter 
{
  private Status adaptee;

  Status_jADSLConfigButton_KeyAdapter(Status adaptee) 
  {
    this.adaptee = adaptee;
  }
    
  public void keyPressed(KeyEvent e) 
  {
    adaptee.jADSLConfigButton_keyPressed(e);
  }
}
