/*
 * Keeps a process-wide stack of open activities so that any of them can be finished by reference,
 * the newest one, or all at once. The stack is static and every method that touches it is
 * synchronized. An activity is only reachable here after addActivity; the singleton instance holds
 * no state of its own.
 */
package com.fenlazo.unit;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class ManagerActivity {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ManagerActivity instance;

	private ManagerActivity() {
	}

	public static synchronized ManagerActivity getAppManager() {
		if (instance == null) {
			instance = new ManagerActivity();
		}
		return instance;
	}

	/**
	 * 加入栈
	 */
	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束最后加入的Activity
	 */
	public synchronized void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 移出栈并结束
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed from the stack before finishing; the isFinishing check skips activities that
			// are already closing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束全部
	 */
	public synchronized void finishAllActivity() {
		// Pops until empty, so the newest activity is finished first and the stack is left empty.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
