/*
 * A greenDAO converter that stores a ContentType as its integer code and reads it back through
 * ofValue, so unmatched codes become UNKNOWN.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ContentTypeConverter implements PropertyConverter<ContentType,Integer> {
	@Override
	public ContentType convertToEntityProperty(Integer databaseValue) {
		return ContentType.ofValue(databaseValue);
	}

	@Override
	public Integer convertToDatabaseValue(ContentType entityProperty) {
		return entityProperty.value();
	}
}
