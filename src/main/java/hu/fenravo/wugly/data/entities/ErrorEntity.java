/*
 * Serializable error carrying a message that displayError shows as a short Android toast via
 * ViewUtils.
 */
package hu.fenravo.wugly.data.entities;

import android.widget.Toast;

import hu.fenravo.wugly.utils.ViewUtils;

import java.io.Serializable;

public class ErrorEntity implements Serializable {
	private static final long serialVersionUID = 5355225178167587988L;

	public String errorMsg;

	public void displayError() {
		ViewUtils.showToast(errorMsg, Toast.LENGTH_SHORT);
	}
}
