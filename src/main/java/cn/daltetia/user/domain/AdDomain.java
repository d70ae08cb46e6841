/*
 * Plain data holder for one advertisement: an id, a title, the page opened on tap and the picture
 * path.
 */
package cn.daltetia.user.domain;

/**
 * 广告
 */
public class AdDomain {

    private String id;//广告id
    private String name;//广告标题
    private String url;//点击打开的页面地址
    /**
     * A relative path: YYCAdAdapter appends it to YYCUserClient.PIC_URL_OSS, then to
     * YYCUserClient.PIC_URL if the first load fails.
     */
    private String imageUrl;//图片相对路径

    public AdDomain() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
