/*
 * Wraps a native activation record held at the address in swigCPtr; every getter and setter passes
 * that address and this object to eveusb_javaJNI, so the Java object stores no field values of its
 * own. toString builds a summary from the native fields, and equals and hashCode are both derived
 * from that summary. delete frees the native record when this wrapper owns it, and finalize calls
 * delete as a fallback.
 */
package us.velvivan.eveusb;

public class Activation {
  /**
   * Native address of the record; zero after delete has run.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native record; when false, it only drops the address.
   */
  protected transient boolean swigCMemOwn;

  protected Activation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Activation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The zero check turns repeat calls into no-ops, for example finalize running after an
    // explicit delete.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        eveusb_javaJNI.delete_Activation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String toString() {
    java.lang.StringBuilder s = new java.lang.StringBuilder();

    // The record counts as activated only when activated is nonzero and expired is zero; activated
    // 1 with expired 1 prints not activated.
    if (getActivated() != 0 && getExpired() == 0) {
      s.append("activated to '");
      s.append(getRegisteredTo());
      s.append("'");
    }
    else {
      s.append("not activated");
    }

    s.append("', license '");
    s.append(getLicense());
    s.append("'");

    // For the device limit, 5 prints device limit 5, 0 prints unlimited, -1 prints inactive, and
    // any other negative value adds nothing.
    int dl = getDeviceLimit();
    if (dl > 0) {
      s.append(", device limit ");
      s.append(dl);
    }
    else if (dl == 0) {
      s.append(", unlimited");
    }
    else if (dl == -1) {
      s.append(", inactive");
    }

    s.append(", days left ");
    s.append(getDaysLeft());

    return s.toString();
  }

  /**
   * Compares the toString summaries, so status and key play no part; hashCode hashes the same
   * summary, which keeps it consistent with equals.
   */
  public boolean equals(Object o) {
    boolean eq = false;
    if (o instanceof Activation) {
      eq = ((Activation)o).toString().equals(toString());
    }
    return eq;
  }

  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * Creates a fresh owned native record through the no-argument constructor, then copies each of
   * the eight fields through the getters and setters.
   */
  public Activation clone() {
    Activation copy = new Activation();
    copy.setStatus(getStatus());
    copy.setKey(getKey());
    copy.setLicense(getLicense());
    copy.setRegisteredTo(getRegisteredTo());
    copy.setDeviceLimit(getDeviceLimit());
    copy.setDaysLeft(getDaysLeft());
    copy.setActivated(getActivated());
    copy.setExpired(getExpired());
    return copy;
  }

  public void setStatus(String value) {
    eveusb_javaJNI.Activation_status_set(swigCPtr, this, value);
  }

  public String getStatus() {
    return eveusb_javaJNI.Activation_status_get(swigCPtr, this);
  }

  public void setKey(String value) {
    eveusb_javaJNI.Activation_key_set(swigCPtr, this, value);
  }

  public String getKey() {
    return eveusb_javaJNI.Activation_key_get(swigCPtr, this);
  }

  public void setLicense(String value) {
    eveusb_javaJNI.Activation_license_set(swigCPtr, this, value);
  }

  public String getLicense() {
    return eveusb_javaJNI.Activation_license_get(swigCPtr, this);
  }

  public void setRegisteredTo(String value) {
    eveusb_javaJNI.Activation_registeredTo_set(swigCPtr, this, value);
  }

  public String getRegisteredTo() {
    return eveusb_javaJNI.Activation_registeredTo_get(swigCPtr, this);
  }

  public void setDeviceLimit(int value) {
    eveusb_javaJNI.Activation_deviceLimit_set(swigCPtr, this, value);
  }

  public int getDeviceLimit() {
    return eveusb_javaJNI.Activation_deviceLimit_get(swigCPtr, this);
  }

  public void setDaysLeft(int value) {
    eveusb_javaJNI.Activation_daysLeft_set(swigCPtr, this, value);
  }

  public int getDaysLeft() {
    return eveusb_javaJNI.Activation_daysLeft_get(swigCPtr, this);
  }

  public void setActivated(int value) {
    eveusb_javaJNI.Activation_activated_set(swigCPtr, this, value);
  }

  public int getActivated() {
    return eveusb_javaJNI.Activation_activated_get(swigCPtr, this);
  }

  public void setExpired(int value) {
    eveusb_javaJNI.Activation_expired_set(swigCPtr, this, value);
  }

  public int getExpired() {
    return eveusb_javaJNI.Activation_expired_get(swigCPtr, this);
  }

  public Activation() {
    this(eveusb_javaJNI.new_Activation(), true);
  }

}
