package com.zenbefen.android.main;

/**
 * Implemented by the home activities: module screens call it to go back to the home page,
 * open the right-hand menu, or open another module.
 */
public interface HomeEvent {

	void toHome();

	void rightClick();

	void gotoChild(ModuleData data);
}
