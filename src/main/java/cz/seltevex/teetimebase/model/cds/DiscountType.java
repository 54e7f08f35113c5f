/*
 * Discount kinds produced by GameDiscount.getType(); NONE is returned for any unmatched type
 * string.
 */
package cz.seltevex.teetimebase.model.cds;

public enum DiscountType{
    TEETIME,CDS,CDS_SALE,CDS_SUBSTITUTE,COURSE,NONE,CASHBACK,PREPAID,LIMIT,CLUBCARD_NEW
}
