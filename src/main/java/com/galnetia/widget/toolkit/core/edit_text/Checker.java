package com.galnetia.widget.toolkit.core.edit_text;

/**
 * 检测的模块
 */
public interface Checker {

    /**
     * true is matching success.
     */
    public boolean isMatches(String reusult);

    /**
     * Get the checker hint.
     */
    public String getHint();
}
