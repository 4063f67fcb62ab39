package com.norvanor.adapters.trackers;

/**
 * Plenty-only events. With only eventName set, each gets empty custom properties, plentyEnabled
 * false, and no GA or Fabric part.
 */
public final class ContactCategoryEvents
{
	public static final BBMEvent contactsCategories;

	public static final BBMEvent categoriesList;

	public static final BBMEvent categoriesAddCategory;

	public static final BBMEvent categoriesDeleteCategory;

	public static final BBMEvent categoriesAddMemberNext;

	public static final BBMEvent categoriesEditMemberDone;

	public static final BBMEvent categoriesRemoveMember;

	static {
		// Each event takes a fresh builder, because build() leaves its state on the builder it
		// used.
		BBMEvent.Builder builder = new BBMEvent.Builder();
		builder.eventName = "BBM::CONTACTS::CATEGORIES";
		contactsCategories = builder.build();
		BBMEvent.Builder builder2 = new BBMEvent.Builder();
		builder2.eventName = "BBM::CATEGORIES::LIST";
		categoriesList = builder2.build();
		BBMEvent.Builder builder3 = new BBMEvent.Builder();
		builder3.eventName = "BBM::CATEGORIES::DELETE_CATEGORY";
		categoriesDeleteCategory = builder3.build();
		final BBMEvent.Builder builder4 = new BBMEvent.Builder();
		builder4.eventName = "BBM::CATEGORIES::ADD_CATEGORY";
		categoriesAddCategory = builder4.build();
		final BBMEvent.Builder builder5 = new BBMEvent.Builder();
		builder5.eventName = "BBM::CATEGORIES::ADD_MEMBER::NEXT";
		categoriesAddMemberNext = builder5.build();
		final BBMEvent.Builder builder6 = new BBMEvent.Builder();
		builder6.eventName = "BBM::CATEGORIES::EDIT_MEMBER::DONE";
		categoriesEditMemberDone = builder6.build();
		final BBMEvent.Builder builder7 = new BBMEvent.Builder();
		builder7.eventName = "BBM::CATEGORIES::REMOVE_MEMBER";
		categoriesRemoveMember = builder7.build();
	}
}
