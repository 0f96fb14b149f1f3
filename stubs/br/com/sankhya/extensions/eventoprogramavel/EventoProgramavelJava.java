// Stand-in do ERP Sankhya (o ERP real fornece esta interface): evento programavel.
package br.com.sankhya.extensions.eventoprogramavel;

import br.com.sankhya.jape.event.PersistenceEvent;
import br.com.sankhya.jape.event.TransactionContext;

public interface EventoProgramavelJava {

    void afterDelete(PersistenceEvent contexto) throws Exception;

    void afterInsert(PersistenceEvent contexto) throws Exception;

    void afterUpdate(PersistenceEvent contexto) throws Exception;

    void beforeCommit(TransactionContext contexto) throws Exception;

    void beforeDelete(PersistenceEvent contexto) throws Exception;

    void beforeInsert(PersistenceEvent contexto) throws Exception;

    void beforeUpdate(PersistenceEvent contexto) throws Exception;
}
