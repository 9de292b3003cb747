/*
 * Callbacks for the left and right title-bar buttons, implemented by the base activities.
 */
package com.jj.base.activity;

public interface BaseTitleLisener{
    
    abstract void leftBtnClicked();
    abstract void rightBtnClicked();
}
