/*
 * Asks for a name of at most three characters in a form with one text field and an OK command.
 * When OK is pressed with text entered, the name is stored in the game and the display switches to
 * the game canvas in full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GameMIDlet;

public final class NameEntryForm extends Form implements CommandListener
{
	private TextField nameField;

	private Command okCommand;

	public NameEntryForm(GameMIDlet dlet)
	{
		super("请输入您的名字：");
		nameField = new TextField("","", 3, TextField.ANY);
		nameField.setPreferredSize(this.getWidth(), -1);
	    append(nameField);
		okCommand = new Command("确定", Command.OK, 0);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command.equals(okCommand))
		{
			// An empty field leaves this form on screen.
			if (nameField.getString().length() > 0)
			{
				DoudizhuGame.getInstance().setPlayerName(nameField.getString());
				GameMIDlet.getInstance().setCurrent(GameCanvas.getInstance());
    			GameCanvas.getInstance().setFullScreenMode(true);
			}
		}
	}
}
