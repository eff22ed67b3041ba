/*
 * A greenDAO converter that stores a SentStatus as its integer code and reads it back with a
 * linear search over the constants.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import org.greenrobot.greendao.converter.PropertyConverter;

public class SentStatusConverter implements PropertyConverter<SentStatus, Integer> {
	@Override
	public SentStatus convertToEntityProperty(Integer databaseValue) {
		for (SentStatus status : SentStatus.values()) {
			// databaseValue is unboxed for this comparison, so codes compare numerically; a code
			// such as 15 matches nothing and returns UNKNOWN.
			if (status.getValue() == databaseValue) {
				return status;
			}
		}
		return SentStatus.UNKNOWN;
	}

	@Override
	public Integer convertToDatabaseValue(SentStatus entityProperty) {
		return entityProperty.getValue();
	}
}
