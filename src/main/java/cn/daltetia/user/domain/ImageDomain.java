/*
 * Serializable wrapper for one service picture's relative path, used in the before and after lists
 * of IndentDomain.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;

/**
 * 服务图片
 */
public class ImageDomain implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;//图片相对路径

    public ImageDomain() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
