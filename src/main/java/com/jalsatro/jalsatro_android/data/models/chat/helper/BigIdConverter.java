/*
 * A greenDAO converter that stores a BigId as its plain long value and rebuilds a new BigId from
 * that long when reading.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import org.greenrobot.greendao.converter.PropertyConverter;

public class BigIdConverter implements PropertyConverter<BigId,Long>{
	@Override
	public BigId convertToEntityProperty(Long databaseValue) {
		return new BigId(databaseValue);
	}

	@Override
	public Long convertToDatabaseValue(BigId entityProperty) {
		return entityProperty.getValue();
	}
}
