/*
 * Wraps a native USB device descriptor record. It holds nine numeric fields (bcdUSB, class,
 * subclass, protocol, max packet size, vendor and product ids, bcdDevice, configuration count) and
 * three strings (product, manufacturer, serial). Each getter and setter forwards to eveusb_javaJNI
 * with the stored address, so the values live only in native memory. toString formats all twelve
 * fields, equals and hashCode compare that text, and clone copies each field into a new owned
 * record. delete frees the record once when it is owned, and finalize calls delete.
 */
package us.velvivan.eveusb;

public class DeviceInfo {
  /**
   * Native record address; zero after delete, after which any accessor call passes zero.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing swigCMemOwn before the native delete and zeroing the address afterwards turns
      // repeat calls, including one from finalize, into no-ops.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        eveusb_javaJNI.delete_DeviceInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String toString() {
    // With %#x a value prints as hex with a 0x prefix and no padding, so a bcdUSB of 0x0210 shows
    // as 0x210 and zero shows as 0x0. Packet size and configuration count use %d, and a null
    // string field prints as null inside the quotes.
    return String.format(
      "bcdUSB %#x, " +
      "Class %#x, " +
      "SubClass %#x, " +
      "Protocol %#x, " +
      "MaxPacketSize %d, " +
      "idVendor %#x, " +
      "idProduct %#x, " +
      "bcdDevice %#x, " +
      "Product '%s', " +
      "Manufacturer '%s', " +
      "Serial '%s', " +
      "NumConfigurations %d",
      getBcdUSB(),
      getDeviceClass(),
      getDeviceSubClass(),
      getDeviceProtocol(),
      getMaxPacketSize(),
      getIdVendor(),
      getIdProduct(),
      getBcdDevice(),
      getProduct(),
      getManufacturer(),
      getSerial(),
      getNumConfigurations()
    );
  }

  public boolean equals(Object o) {
    boolean eq = false;
    if (o instanceof DeviceInfo) {
      // Compares the toString texts, so all twelve fields take part; hashCode hashes the same text
      // to stay consistent with equals.
      eq = ((DeviceInfo)o).toString().equals(toString());
    }
    return eq;
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public DeviceInfo clone() {
    // Allocates a new owned native record through the no-argument constructor instead of sharing
    // this address, so the copy stays valid after this object is deleted.
    DeviceInfo copy = new DeviceInfo();
    copy.setBcdUSB(getBcdUSB());
    copy.setDeviceClass(getDeviceClass());
    copy.setDeviceSubClass(getDeviceSubClass());
    copy.setDeviceProtocol(getDeviceProtocol());
    copy.setMaxPacketSize(getMaxPacketSize());
    copy.setIdVendor(getIdVendor());
    copy.setIdProduct(getIdProduct());
    copy.setBcdDevice(getBcdDevice());
    copy.setProduct(getProduct());
    copy.setManufacturer(getManufacturer());
    copy.setSerial(getSerial());
    copy.setNumConfigurations(getNumConfigurations());
    return copy;
  }

  public void setBcdUSB(int value) {
    eveusb_javaJNI.DeviceInfo_bcdUSB_set(swigCPtr, this, value);
  }

  public int getBcdUSB() {
    return eveusb_javaJNI.DeviceInfo_bcdUSB_get(swigCPtr, this);
  }

  public void setDeviceClass(int value) {
    eveusb_javaJNI.DeviceInfo_DeviceClass_set(swigCPtr, this, value);
  }

  public int getDeviceClass() {
    return eveusb_javaJNI.DeviceInfo_DeviceClass_get(swigCPtr, this);
  }

  public void setDeviceSubClass(int value) {
    eveusb_javaJNI.DeviceInfo_DeviceSubClass_set(swigCPtr, this, value);
  }

  public int getDeviceSubClass() {
    return eveusb_javaJNI.DeviceInfo_DeviceSubClass_get(swigCPtr, this);
  }

  public void setDeviceProtocol(int value) {
    eveusb_javaJNI.DeviceInfo_DeviceProtocol_set(swigCPtr, this, value);
  }

  public int getDeviceProtocol() {
    return eveusb_javaJNI.DeviceInfo_DeviceProtocol_get(swigCPtr, this);
  }

  public void setMaxPacketSize(int value) {
    eveusb_javaJNI.DeviceInfo_MaxPacketSize_set(swigCPtr, this, value);
  }

  public int getMaxPacketSize() {
    return eveusb_javaJNI.DeviceInfo_MaxPacketSize_get(swigCPtr, this);
  }

  public void setIdVendor(int value) {
    eveusb_javaJNI.DeviceInfo_idVendor_set(swigCPtr, this, value);
  }

  public int getIdVendor() {
    return eveusb_javaJNI.DeviceInfo_idVendor_get(swigCPtr, this);
  }

  public void setIdProduct(int value) {
    eveusb_javaJNI.DeviceInfo_idProduct_set(swigCPtr, this, value);
  }

  public int getIdProduct() {
    return eveusb_javaJNI.DeviceInfo_idProduct_get(swigCPtr, this);
  }

  public void setBcdDevice(int value) {
    eveusb_javaJNI.DeviceInfo_bcdDevice_set(swigCPtr, this, value);
  }

  public int getBcdDevice() {
    return eveusb_javaJNI.DeviceInfo_bcdDevice_get(swigCPtr, this);
  }

  public void setProduct(String value) {
    eveusb_javaJNI.DeviceInfo_product_set(swigCPtr, this, value);
  }

  public String getProduct() {
    return eveusb_javaJNI.DeviceInfo_product_get(swigCPtr, this);
  }

  public void setManufacturer(String value) {
    eveusb_javaJNI.DeviceInfo_manufacturer_set(swigCPtr, this, value);
  }

  public String getManufacturer() {
    return eveusb_javaJNI.DeviceInfo_manufacturer_get(swigCPtr, this);
  }

  public void setSerial(String value) {
    eveusb_javaJNI.DeviceInfo_serial_set(swigCPtr, this, value);
  }

  public String getSerial() {
    return eveusb_javaJNI.DeviceInfo_serial_get(swigCPtr, this);
  }

  public void setNumConfigurations(int value) {
    eveusb_javaJNI.DeviceInfo_NumConfigurations_set(swigCPtr, this, value);
  }

  public int getNumConfigurations() {
    return eveusb_javaJNI.DeviceInfo_NumConfigurations_get(swigCPtr, this);
  }

  public DeviceInfo() {
    // Only this public constructor allocates a record; it marks the record as owned, so delete
    // frees it.
    this(eveusb_javaJNI.new_DeviceInfo(), true);
  }

}
