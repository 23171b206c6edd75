/*
 * Carries a set_type with its content, both strings as in the sample; each stays null until set,
 * and nothing here ties content to a given set_type.
 */
package com.belnovio.smarthome.bean.room;

public class UpPersonSetRequest {

    /**
     * set_type : xxx
     * content : xxx
     */

    private String set_type;
    private String content;

    public String getSet_type() {
        return set_type;
    }

    public void setSet_type(String set_type) {
        this.set_type = set_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
