package garlavio.healthcare.data.documents;

import garlavio.healthcare.data.base.Entity;

/**
 * A picture in an album. data holds the encoded picture (PNG or JPEG) and travels as Base64 in
 * JSON; width and height are in pixels.
 */
public class Image extends Entity {

    private String name;
    private byte[] data;
    private Integer width;
    private Integer height;

    public Image() {
        super();
    }

    public byte[] getData() {
        return data;
    }

    public Integer getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public Integer getWidth() {
        return width;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

}
