/*
 * Reads the fields of a native license through eveusb_javaJNI getters, which take the stored
 * address, and formats them in toString. delete frees an owned native record once and sets the
 * address to 0.
 */
package us.velvivan.eveusb;

import java.util.Date;

/**
 * Java handle to a native License record. Every getter reads native memory through swigCPtr, so
 * none of them may be called after delete().
 */
public class License {
  private transient long swigCPtr;
  /**
   * True only while this wrapper must free the native record; cleared before the free.
   */
  protected transient boolean swigCMemOwn;

  protected License(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(License obj) {
    // A null License maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        eveusb_javaJNI.delete_License(swigCPtr);
      }
      // Set to 0 whether or not the record was owned.
      swigCPtr = 0;
    }
  }

  /**
   * Example: type "x", registered to "y", limit 3 gives "type 'x', registered to 'y', device limit
   * 3, trial expires ..., created ...".
   */
  public String toString() {
    java.lang.StringBuilder s = new java.lang.StringBuilder();

    s.append("type '");
    s.append(getLicenseType());
    s.append("', registered to '");
    s.append(getRegisteredTo());
    s.append("'");

    // The same device limit rule as Activation: a count, unlimited, or inactive.
    int dl = getDeviceLimit();
    // Only 0 and -1 have special words; any value below -1 adds nothing about the limit.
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

    s.append(", trial expires ");
    // The Date is appended through its toString, and a null Date is written as "null".
    s.append(getTrialExpires());
    s.append(", created ");
    s.append(getCreationTime());

    return s.toString();
  }

  public String getRegisteredTo() {
    return eveusb_javaJNI.License_registeredTo_get(swigCPtr, this);
  }

  public Date getTrialExpires() {
    return eveusb_javaJNI.License_trialExpires_get(swigCPtr, this);
  }

  public int getDeviceLimit() {
    return eveusb_javaJNI.License_deviceLimit_get(swigCPtr, this);
  }

  public String getLicenseType() {
    return eveusb_javaJNI.License_licenseType_get(swigCPtr, this);
  }

  public Date getCreationTime() {
    return eveusb_javaJNI.License_creationTime_get(swigCPtr, this);
  }

}
