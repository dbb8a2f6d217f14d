package com.garbenia.protocolo.pmpr.common;

import com.garbenia.protocolo.pmpr.protocol.ScheduleActions;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;

import java.nio.Buffer;
import java.nio.ByteBuffer;

//classe referente a jogadores remotos da sessão
public class NodeRemote extends Node 
{
    private SessionClient session;
    
    public NodeRemote(SessionClient session)
    {
        // The session's user becomes this node's id.
        this.setSession(session);
        
        // Remote node data only keeps the config buffers it is given. The dynamic-data methods and
        // loadDynamicConfigData throw UnsupportedOperationException.
        this.setNodeData(new NodeData() 
        {
            private ByteBuffer localConfigData;
            private ByteBuffer staticConfigData;
            private ByteBuffer dynamicConfigData;
            
            @Override public ByteBuffer getLocalConfigData(){ return this.localConfigData; }
            @Override public void saveLocalConfigData(ByteBuffer buffer){ this.localConfigData = buffer; }
            @Override public ByteBuffer getStaticConfigData(){ return this.staticConfigData; }
            @Override public void saveStaticConfigData(ByteBuffer buffer){ this.staticConfigData = buffer; }
            @Override public ByteBuffer getDynamicConfigData(Boolean retrive){ return this.dynamicConfigData; }
            @Override public void saveDynamicConfigData(ByteBuffer buffer) { this.dynamicConfigData = buffer; }
            @Override public void loadDynamicConfigData() { throw new UnsupportedOperationException("Not supported yet."); }
            @Override public ByteBuffer getDynamicData() { throw new UnsupportedOperationException("Not supported yet."); }
            @Override public void saveDynamicData(ByteBuffer buffer){ throw new UnsupportedOperationException("Not supported yet."); }

            @Override public void dispose()
            {
                this.localConfigData = null;
                this.dynamicConfigData = null;
            }
            
            //copia o conteúdo do buffer para os dados de configuração local
            private void loadStaticConfigData(ByteBuffer buffer)
            {
                if(this.localConfigData == null || this.localConfigData.capacity() < buffer.limit())
                {
                    ByteBuffer aux = ByteBuffer.allocate(buffer.limit());
                    this.localConfigData = aux;
                }
                else
                {
                    this.localConfigData.rewind();
                    this.localConfigData.limit(buffer.limit());
                }
                this.localConfigData.put(buffer.array(), 0, buffer.limit());
            }
        });
    }
    
    //método para a definição da sessão
    public void setSession(SessionClient session)
    {
        this.session = session;
        if(this.session != null)
            //associa a referência do identificador desse jogador com o objeto da sessão
            super.setId(session.getUser());
    }
    
    //método para recuperação da sessão
    private SessionClient getSession(){ return session; }

    @Override
    public void dispose()
    {
        super.dispose();
        // Requires a session. It is closed after the node data is released.
        this.session.closeSession();// fecha a sessão, se ainda não tiver sido fechada
        this.session = null;
    }
    
    //método para envio de mensagens confiáveis ao jogo
    public void sendReliableMessage(NodeLocal node, ProtocolBuffer buffer)
    {
        // The whole backing array is sent, ignoring position and limit, so the array length is
        // what is checked against the limit.
        byte[] array = buffer.getBufferHandler().array();//vetor extraído do ByteBuffer
        if(array.length > Constants.MAX_SIZE_BUFFER_RELIABLE_MSG)
            this.sendReliableMessageLarge(node, array);//uso do método para mensagens confiáveis grandes  
        else 
            this.getSession().sendReliableMessage((SessionClient)(node.getSession()), array);//envio da mensagem a partir da sessão do jogador local
    }
    
    //método para envio de mensagens confiáveis grandes ao jogo
    synchronized private void sendReliableMessageLarge(NodeLocal node, byte[] array)
    {
        if(array.length > Constants.MAX_SIZE_BUFFER_RELIABLE_MSG)
        {
            // After the first 12 bytes come the message id, total length and chunk count. Each
            // chunk then adds its id, offset and length before its bytes. For example, if byteQtd
            // were 1000, 2500 bytes go as chunks of 1000, 1000 and 500.
            long idMsg = ScheduleActions.getSequence();
            int offset = 0;
            int byteQtd = Constants.MAX_SIZE_BUFFER_RELIABLE_MSG - 44; //descontados os cabeçalhos da mensagem e da parte
            int chunkCount = (int)Math.ceil((float)array.length/byteQtd);
            ByteBuffer buffer = ScheduleActions.getChunkOfMsgReliableLarge().getBufferHandler();

            buffer.rewind();
            buffer.position(12);

            buffer.putLong(idMsg);
            buffer.putInt(array.length);
            buffer.putInt(chunkCount);

            int position = buffer.position();
            do
            {
                if((array.length - offset) < byteQtd)//verifica se o restante do array é menor que a quantidade de bytes para chunks
                    byteQtd = array.length - offset;//a última parte contém apenas os bytes restantes
                long idChunk = ScheduleActions.getSequence();
                buffer.putLong(idChunk);
                buffer.putInt(offset);
                buffer.putInt(byteQtd);
                buffer.put(array, offset, byteQtd);
                // The chunk buffer's array must not exceed MAX_SIZE_BUFFER_RELIABLE_MSG, otherwise
                // this call would split it again.
                this.sendReliableMessage(node, ScheduleActions.getChunkOfMsgReliableLarge());
                //prepara o ByteBuffer para o envio da próxima parte da mensagem
                buffer.rewind();
                // Returns to just after the message header, so the next chunk overwrites the
                // previous chunk's fields.
                buffer.position(position);
                //avança para o início da próxima parte
                offset += byteQtd;
            }while(offset < array.length);
        }
    }

    //método para envio das mensagens não confiáveis ao jogo
    public void sendUnreliableMessage(SessionClient sessionClient, ProtocolBuffer buffer)
    {
        // Arrays over 1168 bytes throw instead of being split. broadcastData logs that failure per
        // participant.
        byte[] array = buffer.getBufferHandler().array();
        //verifica se o tamanho do buffer esta dentro do limite bytes
        if(array.length > 1168)
            throw new UnsupportedOperationException("sendUnreliableMessage - Tamanho do buffer de envio não suportado. Ele tem "+array.length+" bytes, e o máximo permitido é 1168.");
        this.getSession().sendUnreliableMessage(sessionClient, array);//envio da mensagem à sessão informada
    }
}
