// Stand-in do ERP Sankhya (o ERP real fornece esta classe).
package br.com.sankhya.jape.event;

public class TransactionContext {}
