package dorvonex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Each time the window opens or is activated, focus goes to the start of the file path field and
 * the window is raised.
 */
class WindowFocusAdapter extends WindowAdapter 
{
	private Advance adaptee ;
	WindowFocusAdapter(Advance adaptee) { this.adaptee = adaptee; }

	public void windowOpened(WindowEvent e)
	{
		// We put the focus on the binary file field
		adaptee.BinaryFileField.setCaretPosition(0);
		adaptee.BinaryFileField.requestFocus();
		adaptee.toFront();
	}

	public void windowActivated(WindowEvent e)
	{
		// We put the focus on the binary file field
		adaptee.BinaryFileField.setCaretPosition(0);
		adaptee.BinaryFileField.requestFocus();
		adaptee.toFront();
	}
}
