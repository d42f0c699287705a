/*
 * Forwards key presses on the refresh button to Status, which sends menu code 2 when the key is
 * Enter.
 */
package dorvonex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyListener
 *
 */
class Status_jRefreshButton_KeyAdapter extends KeyAdapter
{
  private Status adaptee;

  Status_jRefreshButton_KeyAdapter(Status adaptee)
  {
    this.adaptee = adaptee;
  }

  public void keyPressed(KeyEvent e)
  {
    adaptee.jRefreshButton_keyPressed(e);
  }
}
