/*
 * Wraps a single DataMigration, which stays null until the setter or deserialisation fills it.
 */
package uk.co.cyterex.premierleague.model.api;

import uk.co.cyterex.premierleague.model.DataMigration;

public class UpdateResponse {

    private DataMigration data_migration;

    public UpdateResponse(){
    }

    public DataMigration getDataMigration(){
        return data_migration;
    }

    public void setDataMigration(DataMigration dataMigration) {
        this.data_migration = dataMigration;
    }
}
