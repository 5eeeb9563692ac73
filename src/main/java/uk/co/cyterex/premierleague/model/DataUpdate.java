/*
 * Describes one change inside a DataMigration: an update type, the id and type of the entity it
 * targets, and a map of field names to string values. The setters store what they are given
 * without checking it, and the map is kept by reference.
 */
package uk.co.cyterex.premierleague.model;

import java.util.Map;

public class DataUpdate {

	private String type;
	private int entity_id;
	private String entity_type;
	private Map<String,String> entity_fields;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getEntityId() {
		return entity_id;
	}

	public void setEntityId(int entity_id) {
		this.entity_id = entity_id;
	}

	public String getEntityType() {
		return entity_type;
	}

	public void setEntityType(String entity_type) {
		this.entity_type = entity_type;
	}

	public Map<String,String> getEntityFields() {
		return entity_fields;
	}

	public void setEntityFields(Map<String,String> entity_fields) {
		this.entity_fields = entity_fields;
	}
}
