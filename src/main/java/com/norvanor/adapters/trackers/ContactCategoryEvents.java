/*
 * Defines seven constant events for contact category screens, each built once when the class
 * loads. Each one sets only eventName, so each carries just a Plenty part with an empty property
 * map and plentyEnabled left false. Their GA and Fabric parts stay null.
 */
package com.norvanor.adapters.trackers;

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
		// Each constant gets a fresh builder because build() stores the property map in the
		// builder. Reusing one builder would make every constant share a single map.
		BBMEvent.Builder builder = new BBMEvent.Builder();
		builder.eventName = "BBM::CONTACTS::CATEGORIES";
		contactsCategories = builder.build();
		BBMEvent.Builder listBuilder = new BBMEvent.Builder();
		listBuilder.eventName = "BBM::CATEGORIES::LIST";
		categoriesList = listBuilder.build();
		BBMEvent.Builder deleteCategoryBuilder = new BBMEvent.Builder();
		deleteCategoryBuilder.eventName = "BBM::CATEGORIES::DELETE_CATEGORY";
		categoriesDeleteCategory = deleteCategoryBuilder.build();
		final BBMEvent.Builder addCategoryBuilder = new BBMEvent.Builder();
		addCategoryBuilder.eventName = "BBM::CATEGORIES::ADD_CATEGORY";
		categoriesAddCategory = addCategoryBuilder.build();
		final BBMEvent.Builder addMemberNextBuilder = new BBMEvent.Builder();
		addMemberNextBuilder.eventName = "BBM::CATEGORIES::ADD_MEMBER::NEXT";
		categoriesAddMemberNext = addMemberNextBuilder.build();
		final BBMEvent.Builder editMemberDoneBuilder = new BBMEvent.Builder();
		editMemberDoneBuilder.eventName = "BBM::CATEGORIES::EDIT_MEMBER::DONE";
		categoriesEditMemberDone = editMemberDoneBuilder.build();
		final BBMEvent.Builder removeMemberBuilder = new BBMEvent.Builder();
		removeMemberBuilder.eventName = "BBM::CATEGORIES::REMOVE_MEMBER";
		categoriesRemoveMember = removeMemberBuilder.build();
	}
}
