/*
 * One pie segment: a label and its share of total storage, on the 0 to 100 scale the presenter
 * uses.
 */
package com.talnovex.CleanSpirit.module.sdcardChart.bean;

public class SpaceBean implements Comparable<SpaceBean> {
  private float percentage;
  private String name;

  public SpaceBean(float percentage, String name) {
    this.percentage = percentage;
    this.name = name;
  }

  public float getPercentage() {
    return percentage;
  }

  public void setPercentage(float percentage) {
    this.percentage = percentage;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SpaceBean spaceBean = (SpaceBean) o;

    // Float.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
    // matching Float.equals semantics.
    if (Float.compare(spaceBean.percentage, percentage) != 0) return false;
    return !(name != null ? !name.equals(spaceBean.name) : spaceBean.name != null);

  }

  @Override
  public int hashCode() {
    int result = (percentage != +0.0f ? Float.floatToIntBits(percentage) : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    return result;
  }

  /**
   * Orders by descending percentage: a larger other value returns 1, so sorting puts the largest
   * segment first. Equal percentages return 0 even when the names differ.
   */
  @Override
  public int compareTo(SpaceBean other) {

    int ret = 0;
    if (other.percentage > percentage) {
      ret = 1;
    } else if (other.percentage < percentage) {
      ret = -1;
    }
    return ret;
  }
}
