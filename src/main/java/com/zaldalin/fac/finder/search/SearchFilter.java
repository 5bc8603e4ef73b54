/*
 * Describes one entry in a search filter list, tagged with a FilterType. The category and
 * site-type constructors copy the identifier and look up an icon code for it. The other two
 * constructors set only the type, the id and possibly an integer value, leaving the remaining
 * fields null or 0.
 */
package com.zaldalin.fac.finder.search;

import com.zaldalin.fac.finder.CategoryIconMapper;
import com.zaldalin.fac.finder.SiteTypeIconLookup;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

public class SearchFilter {
  private int id;
  private int code;
  private FilterType type;

  private int value;
  private HSFSiteCategory category;
  private String categoryIdentifier;
  private HSFSiteType siteType;
  private String typeIdentifier;

  public enum FilterType {
    HEADER,
    SITETYPE,
    SITECATEGORY,
    KEYWORDSEARCH
  }

  /**
   * The category must be non-null, since its identifier is read at once.
   */
  public SearchFilter(int id, HSFSiteCategory category) {
    type = FilterType.SITECATEGORY;
    this.category = category;
    this.categoryIdentifier = category.getIdentifier();
    this.code = CategoryIconMapper.getCategoryIcon(category.getIdentifier());
    this.id = id;
  }

  public SearchFilter(int id, HSFSiteType siteType) {
    type = FilterType.SITETYPE;
    this.siteType = siteType;
    this.typeIdentifier = siteType.getIdentifier();
    this.code = SiteTypeIconLookup.getSiteTypeIcon(siteType.getIdentifier());
    this.id = id;
  }

  /**
   * Leaves code and value at 0 and the category and site-type fields null.
   */
  public SearchFilter(FilterType ft, int id) {
    type = ft;
    this.id = id;
  }

  /**
   * Note the argument order (value, type, id), which differs from the (type, id) constructor; code
   * stays 0.
   */
  public SearchFilter(int value, FilterType type, int id) {
    this.value = value;
    this.type = type;
    this.id = id;
  }

  public int getCode() {
    return code;
  }

  public int getId() {
    return id;
  }

  public HSFSiteCategory getCategory() {
    return category;
  }

  public String getCategoryIdentifier() {
    return categoryIdentifier;
  }

  public HSFSiteType getSiteType() {
    return siteType;
  }

  public String getTypeIdentifier() {
    return typeIdentifier;
  }

  public int getValue() {
    return value;
  }

  public FilterType getType() {
    return type;
  }
}
