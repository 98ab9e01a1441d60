package unnamed;

/**
 * Paging state of the invite list (reply -120): the page shown and the number of pages the
 * server reports. An empty list resets both to 0.
 */
public final class ListPager {
	public static int currentPage;
	public static int pageCount;
}
