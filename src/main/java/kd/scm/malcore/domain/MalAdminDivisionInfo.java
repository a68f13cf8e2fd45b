/*
 * Holds one administrative division: its id, long number, country and full name. Equality is
 * defined by id and long number only.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * 行政区划：id、长编码（上级编码以“.”连接）、国家、全称；按 id 和长编码判等
 */
public class MalAdminDivisionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adminDivisionId;
    private String longNumber;
    private String country;
    private String fullName;

    public Long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(Long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also admits subclasses, and a null argument fails this test and returns
        // false.
        if (!(o instanceof MalAdminDivisionInfo)) {
            return false;
        }
        MalAdminDivisionInfo other = (MalAdminDivisionInfo) o;
        // Country and full name are ignored, so two objects with the same id and long number but
        // different names are equal and collapse to one entry in a HashSet; Objects.equals treats
        // two null fields as equal.
        return Objects.equals(adminDivisionId, other.adminDivisionId) && Objects.equals(longNumber, other.longNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adminDivisionId, longNumber);
    }
}
