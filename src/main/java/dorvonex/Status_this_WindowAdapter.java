/*
 * When the status window is closing, posts an EXIT message with the text exit to the mailbox,
 * using the same wait-until-sendable handshake as Status.SendMessageToMailBox. JFrame runs
 * listeners before applying EXIT_ON_CLOSE, so this send comes first.
 */
package dorvonex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dorvonex.Library.CMailBox;

class Status_this_WindowAdapter extends WindowAdapter 
{
  private Status adaptee;

  Status_this_WindowAdapter(Status adaptee) 
  {
    this.adaptee = adaptee;
  }

  // Intercept windowClosing Event
  public void windowClosing(WindowEvent e) 
  {
    // Send a message to the MailBox
    try
    {
      synchronized(adaptee.mailBox)
      {
        while( !adaptee.mailBox.canSend(adaptee.m_nTo) )
        {
          adaptee.mailBox.wait(250);
        }
        adaptee.mailBox.sendMessage(adaptee.m_nTo, "exit", CMailBox.EXIT, adaptee.m_nFrom);
        // jump to the receiving object
        adaptee.mailBox.notify();
      }
    }
    catch( InterruptedException e1 )
    {
      // An interrupt drops the exit message and only prints a line.
      System.out.println("Interruption error occured:");
    }
  }
}
