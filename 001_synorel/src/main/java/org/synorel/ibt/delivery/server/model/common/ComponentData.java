/*
 * Carries one component's raw bytes together with its parent id, its own id and its compressed,
 * uncompressed and encrypted sizes. The sizes are stored exactly as given and are not checked
 * against the length of the byte array. The parent id can only be set in the constructor.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

public class ComponentData implements Serializable {

  private static final long serialVersionUID = -2017750917641834186L;

  private String parentId;
  private String compId;
  private byte[] data;
  private int compressedSize;
  private int unCompressedSize;
  private int encryptedSize;

  /**
   * The byte array is kept by reference, so later changes made by the caller show through getData.
   */
  public ComponentData(String parentId, String compId, byte[] data, int compressedSize, int unCompressedSize, int encryptedSize) {
    this.parentId = parentId;
    this.compId = compId;
    this.data = data;
    this.compressedSize = compressedSize;
    this.unCompressedSize = unCompressedSize;
    this.encryptedSize = encryptedSize;
  }

  public String getParentId() {
    return parentId;
  }

  public String getCompId() {
    return compId;
  }
  public void setCompId(String compId) {
    this.compId = compId;
  }

  public int getCompressedSize() {
    return compressedSize;
  }
  public void setCompressedSize(int compressedSize) {
    this.compressedSize = compressedSize;
  }
  public byte[] getData() {
    return data;
  }
  public void setData(byte[] data) {
    this.data = data;
  }

  public int getEncryptedSize() {
    return encryptedSize;
  }
  public void setEncryptedSize(int encryptedSize) {
    this.encryptedSize = encryptedSize;
  }
  public int getUnCompressedSize() {
    return unCompressedSize;
  }
  public void setUnCompressedSize(int unCompressedSize) {
    this.unCompressedSize = unCompressedSize;
  }

}
