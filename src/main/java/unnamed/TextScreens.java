package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

/**
 * Class that builds text screens.
 */
public final class TextScreens {

	private TextScreens() {
	}

	/**
	 * Construct a screen that shows the text of a resource.
	 * @param textResourceName Resource with file content.
	 * @param caption Caption.
	 * @param listener Command listener of the screen.
	 * @return Text screen.
	 */
	public static Screen createTextScreen(final String textResourceName,
			final String caption, final CommandListener listener) {
		Form commentForm = new Form(caption);
		StringItem commentItem = new StringItem("", "");
		// Text comes from ResourceText with 1024 as its second argument.
		String comment =
			ResourceText.readResourceText(textResourceName, 1024);
		// The empty StringItem label means only the resource text is shown.
		commentItem.setText(comment);
		commentForm.append(commentItem);
		commentForm.setCommandListener(listener);
		return commentForm;
	}

}
