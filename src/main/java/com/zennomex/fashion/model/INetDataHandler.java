/*
 * Each hook is handed an Observer at the matching stage of its owner's lifecycle.
 */
package com.zennomex.fashion.model;

import java.util.Observer;

/**
 * Lifecycle hooks that attach an Observer to, or detach it from, a model's commands.
 */
public interface INetDataHandler {

	void onCreate(Observer o);

	void onResume(Observer o);

	void onPause(Observer o);

	void onDestroy(Observer o);
}
