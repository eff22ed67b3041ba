/*
 * A greenDAO converter that stores a ConvViewType as its integer code and reads it back through
 * ofValue, mapping unmatched codes to UNKNOWN.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ConvViewTypeConverter implements PropertyConverter<ConvViewType,Integer>{
	@Override
	public ConvViewType convertToEntityProperty(Integer databaseValue) {
		return ConvViewType.ofValue(databaseValue);
	}

	@Override
	public Integer convertToDatabaseValue(ConvViewType entityProperty) {
		return entityProperty.value();
	}
}
