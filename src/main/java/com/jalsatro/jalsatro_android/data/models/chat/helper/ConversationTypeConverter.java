/*
 * A greenDAO converter that stores a ConversationType as its integer code and reads it back
 * through ofValue, so any unmatched code becomes UNKNOWN.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ConversationTypeConverter implements PropertyConverter<ConversationType,Integer>{
	@Override
	public ConversationType convertToEntityProperty(Integer databaseValue) {
		return ConversationType.ofValue(databaseValue);
	}

	@Override
	public Integer convertToDatabaseValue(ConversationType entityProperty) {
		return entityProperty.value();
	}
}
