package billing;

/** The sale's day limit under the name the time bar uses. */
public class SaleInfo extends sale.SaleLimit {
}
