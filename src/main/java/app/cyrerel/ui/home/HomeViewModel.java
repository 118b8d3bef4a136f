/*
 * An empty ViewModel for the home screen, with no state or methods.
 */
package app.cyrerel.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
