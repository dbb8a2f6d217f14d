package com.garbenia.protocolo.pmpr.common;

import com.garbenia.protocolo.pmpr.common.tasks.ChangeActiveServerTask;
import com.garbenia.protocolo.pmpr.common.tasks.ChangeToActiveTask;
import com.garbenia.protocolo.pmpr.common.tasks.ChangeToNewActiveTask;
import com.garbenia.protocolo.pmpr.common.tasks.ChangeToPassiveTask;
import com.garbenia.protocolo.pmpr.common.tasks.GetControlTask;
import com.garbenia.protocolo.pmpr.common.tasks.LoadDynamicConfigTask;
import com.garbenia.protocolo.pmpr.protocol.ControlManager;
import com.garbenia.protocolo.pmpr.protocol.DataBroadcastManager;
import com.garbenia.protocolo.pmpr.protocol.SchedulerServer;
import com.garbenia.protocolo.pmpr.sessao.Session;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionListener;
import com.garbenia.protocolo.pmpr.util.Task;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

//classe referente ao jogador local de uma sessão
public class NodeLocal extends Node implements Rx, SessionListener 
{

    /**
     * Listeners are called in registration order. Duplicates are not checked, so a listener
     * registered twice is notified twice.
     */
    private List<ProtocolListener>      protocolListenerList   = new ArrayList<ProtocolListener>(); //lista de recursos associados ao jogo que implementam a interface ProtocolListener
	private Session 		            session;                                            //referência para a sessão associada ao jogador local
	private ControlManager 	            cm;                                                 //referência para o gerenciador de controle que esta sendo executado
	private DataBroadcastManager        dbm;                                                //referência para o gerenciador de broadcasts que está sendo executado
	private String 		            activeServerId;                                     //identificador do servidor ativo
	private String                      newServerId;                                        //identificador do novo servidor da sessão
    private boolean                     isActive                = false;                    //indica se o jogador está sendo executado como servidor
    /**
     * Each task is held at most once (see enqueueTask) and runs on the next update that finds the
     * queue non-empty.
     */
    private List<Task>                  pendingTasks            = new ArrayList<Task>();    //tarefas agendadas
    /**
     * There is one reused instance per task kind. Setting its parameters again before it runs only
     * changes the instance already queued.
     */
    private Task                        changeToPassiveTask     = new ChangeToPassiveTask(this);
    private Task                        changeToActiveTask      = new ChangeToActiveTask(this);
    private Task                        changeActiveServerTask  = new ChangeActiveServerTask(this);
    private Task                        changeToNewActiveTask   = new ChangeToNewActiveTask(this);
    private Task                        getControlTask          = new GetControlTask(this);
    private Task                        loadDynamicConfigTask   = new LoadDynamicConfigTask(this);
    /**
     * Starts true so nothing is broadcast until saveDataToBroacast has built a frame.
     */
    private boolean                     broadcastBlocked        = true;                     //indica se a escrita para o broadcast de dados está bloqueada
    /**
     * Starts true, so no broadcast data is applied until this flag is cleared.
     */
    private boolean                     receiveFromBroadcastBlocked = true;                 //indica se o recebimento de dados do broadcast está bloqueado
    private boolean                     existsFinalizationTask  = false;                    //indica se existe uma tarefa de finalização agendada
    private boolean                     loadDynamicConfig;                                  //bloqueio referente a recarga dos dados de configuração dinâmica do jogador local
    private boolean                     waitGetControl          = false;                    //indica que a tarefa de recebimento de controle da sessão está agendada
    private String 		                versionControl          = "PMPR 2.0";               //número da versão do aplicativo, para verificação de validade de múltiplos jogadores
    /**
     * Sorted by pack name. setPacksToSend adds or overwrites entries, and nothing here removes
     * them.
     */
    Map<String, FileDataVO>             packsToSend             = new TreeMap<String, FileDataVO>(); //packs que serão enviados aos clientes
    /**
     * Reused for every incoming reliable message and reallocated only when a message exceeds its
     * capacity.
     */
    private ProtocolBuffer              receiveReliableBuffer   = new ProtocolBuffer();
    private ProtocolBuffer              receiveUnreliableBuffer = new ProtocolBuffer();
    private LargePacksManager           largePacksManager;                                   //classe de recebimento de mensagens confiáveis de tamanho grande
	
	public NodeLocal(Session session)
	{
                this.setSession(session);
                this.largePacksManager = new LargePacksManager();
	}
	
	//método chamado na definição da sessão
	protected void setSession(Session session)
	{
            this.session = session;
            // The session must also be a SessionClient, and its user becomes this node's id.
            // Registration happens here, so messages may arrive before onSessionReady, while cm
            // and dbm are still null.
            if(this.session != null)
            {
                //associa a referência do identificador desse jogador com o objeto da sessão
                super.setId(((SessionClient)this.session).getUser());
                this.session.registerReceiveListener(this);
                this.session.registerOnSessionReadyListener(this);
            }
	}
	
	//retorna o id do servidor ativo
	public String getActiveServerId() {
        return activeServerId;
	}

	//retorna a sessão associada a essa instância de jogador local
	public Session getSession() {
        return session;
	}

	//termina a execução do jogo
	public synchronized void disconnect()
	{
            // Does nothing before onSessionReady has created the control manager.
            if(cm != null) cm.stop(false);
	}

	//método para finalizar a sessão de recebimento de mensagens na Sessao
	public void closeSession()
	{
            // The nested finally blocks close the session even if a listener throws, and run
            // dispose even if closing the session throws.
            try
            {
                if(this.session != null)
                {
                    try
                    {
                        for(ProtocolListener pl : this.protocolListenerList)
                        {
                            pl.beforeSessionClosed(this);
                        }
                    }
                    finally
                    {
                        this.session.closeSession();
                    }
                }
            }
            finally
            {
                this.dispose();
            }
	}
	
        //recebimento de mensagens confiáveis da sessão
	@Override
        synchronized public void receiveReliableMessage(String from, byte[] buffer)
        {
            // Null or empty messages are ignored. The window is set to exactly the message, e.g. a
            // 40-byte message in a 100-byte buffer gives limit 40.
            if(buffer == null || buffer.length == 0) return;
            ByteBuffer bBH = this.receiveReliableBuffer.getBufferHandler();
            int dataSize = buffer.length;
            //aloca um ByteBuffer de tamanho conveniente
            if(bBH == null || bBH.capacity() < dataSize)
            {
                bBH = ByteBuffer.allocate(dataSize);
                this.receiveReliableBuffer.setBufferHandler(bBH);
            }
            bBH.rewind();
            bBH.limit(dataSize);
            // Any exception from parsing or from the handlers is logged, and that message is
            // dropped.
            try
            {
                bBH.put(buffer, 0, dataSize);
                // Only messages whose first int is 1 are handled. Other messages, and every
                // message before cm exists, are dropped.
                if(this.isControlProtocol(this.receiveReliableBuffer))
                {
                    if(this.cm != null)
                    {
                        if(!isMsgChunk(this.receiveReliableBuffer))
                            this.cm.receive(from, this.receiveReliableBuffer);
                        else
                            this.receiveLargeMsg(from, this.receiveReliableBuffer); //mensagem recebida é parte de uma mensagem longa
                    }
                }
            }
            catch(Exception e){ Logger.getLogger(NodeLocal.class.getName()).log(Level.SEVERE, null, e); }
	}

	//recebimento de mensagens não confiáveis da sessão
	@Override
        synchronized public void receiveUnreliableMessage(String from, byte[] buffer)
	{
            // Uses the same buffer reuse as the reliable path. Before onSessionReady, dbm is null
            // and the resulting exception is caught below, so early messages are dropped.
            if(buffer == null || buffer.length == 0) return;
            ByteBuffer bBH = this.receiveUnreliableBuffer.getBufferHandler();
            int dataSize = buffer.length;
            //aloca um ByteBuffer de tamanho conveniente
            if(bBH == null || bBH.capacity() < dataSize)
            {
                bBH = ByteBuffer.allocate(dataSize);
                this.receiveUnreliableBuffer.setBufferHandler(bBH);
            }
            bBH.rewind();
            bBH.limit(dataSize);
            try
            {
                bBH.put(buffer, 0, dataSize);
                this.dbm.receive(from,  this.receiveUnreliableBuffer);
            }
            catch(Exception e){}
	}
        
	//realiza o broadcast dos dados de aplicativo para cada outro usuário
        public void broadcastData(ProtocolBuffer broadcastMsg)
	{
            // Sends only when this node is the server and saveDataToBroacast has built a new
            // frame. Setting the flag back afterwards sends each frame once.
            if(!this.isBroadcastBlocked() && this.isActive())
            {
                ByteBuffer buffer = this.getNodeData().getDynamicData();
                if(buffer != null)
                {
                    buffer.rewind();
                    // Writes a 12-byte header of three ints over the start of the dynamic data: 4,
                    // 21, and the bytes after the header. For example, limit 112 gives 100.
                    buffer.putInt(4).putInt(21).putInt(buffer.limit() - 12);
                    broadcastMsg.setBufferHandler(buffer);
                    for(Node n : this.cm.getParticipants())
                    {
                        try
                        {
                            // A failure for one participant is logged and the loop moves on to the
                            // next.
                            if(!n.equals(this) && !n.isOffLine())//nenhum broadcast é realizado para o jogador local
                                ((NodeRemote)n).sendUnreliableMessage((SessionClient)this.getSession(), broadcastMsg);
                        }
                        catch(Exception ex){Logger.getLogger(DataBroadcastManager.class.getName()).log(Level.SEVERE, null, ex);}
                    }
                }  
                // Set even when there was no dynamic data, so the next update builds it again.
                this.setBroadcastBlocked(true);
            }
	}

	//retorna se a mensagem é do protocolo de controle
	private boolean isControlProtocol(ProtocolBuffer buffer)
	{
            ByteBuffer bb = buffer.getBufferHandler();
            // A buffer shorter than 4 bytes throws here, and the caller catches it. The position
            // is left at 4, just past the tested int.
            bb.rewind();
            return bb.getInt() == 1;//verifica se os primeiros 4 bytes do ByteBuffer são iguais a 1
	}
        
        //verifica se a mensagem corresponde a uma parte de uma mensagem confiável longa
	private boolean isMsgChunk(ProtocolBuffer buffer)
        {
            ByteBuffer bb = buffer.getBufferHandler();
            // The caller's position is restored, so the control manager reads from where
            // isControlProtocol left it.
            int positionAux = bb.position();
            bb.rewind();
            // The message type is the third int, at byte offset 8. Type 23 marks a chunk of a
            // large reliable message.
            bb.position(8);
            boolean ret;
            if(bb.getInt() == 23)//posição do conteúdo do tipo de mensagem
                ret = true;
            else
                ret = false;
            //rebobina e restaura a mesma posição anterior
            bb.rewind();
            bb.position(positionAux);
            return ret;
        }
        
        //implementação do contrato de SessionListener, para o tratamento do evento onSessionReady
        @Override
        synchronized public void onSessionReady(List<SessionClient> list)
        {
            //jogador local não é o servidor
            this.passive(false);
            //notifica todos os listeners que o protocolo começou
            for(ProtocolListener p : this.protocolListenerList)
            {
                // Listeners are notified before the managers are created here, so cm and dbm may
                // still be null inside onStartProtocol. dbm is created first because
                // ControlManager.start receives it.
                p.onStartProtocol(this);
            }
            //cria o DataBroadcastManager
            this.dbm = DataBroadcastManager.start(this, list);
            //cria o ControlManager
            this.cm = ControlManager.start(this, this.dbm, list);
        }
        
	//método para registrar uma nova ProtocolListener
	public void registerProtocolListener(ProtocolListener protocolListener)
	{
            this.protocolListenerList.add(protocolListener);
	}
	
	//notifica os ProtocolListeners que a sessão foi finalizada
	public void notifyFinishedExecution()
	{
            for(ProtocolListener p : this.protocolListenerList)
            {
                p.finishedExecutionNotification(this);
            }
	}
	
	/**
	 * Listeners get onFinishExecution after the references above are cleared and before the list
	 * is dropped. After this, receive calls and update fail on the null buffers and lists.
	 */
	@Override
        public void dispose()
        {
            //libera todos os objetos alocados, caso possível
            super.dispose();
            this.session = null;
            this.cm = null;
            this.dbm = null;
            this.activeServerId = null;
            this.newServerId = null;
            this.receiveReliableBuffer.dispose();
            this.receiveReliableBuffer = null;
            this.receiveUnreliableBuffer.dispose();
            this.receiveUnreliableBuffer = null;
            for(ProtocolListener p : this.protocolListenerList)
            {
                p.onFinishExecution(this);
            }
            this.protocolListenerList.clear();
            this.protocolListenerList = null;
            this.pendingTasks.clear();
            this.pendingTasks = null;
            this.changeToPassiveTask.dispose();
            this.changeToPassiveTask = null;
            this.changeToActiveTask.dispose();
            this.changeToActiveTask = null;
            this.changeActiveServerTask.dispose();
            this.changeToNewActiveTask.dispose();
            this.changeToNewActiveTask = null;
            this.getControlTask.dispose();
            this.getControlTask = null;
            this.loadDynamicConfigTask.dispose();
            this.loadDynamicConfigTask = null;
            this.largePacksManager.dispose();
            this.largePacksManager = null;
	}
	
	//chamado quando o servidor desconecta, para determinar uma nova eleição de servidor
	public void changeServer()
	{
            // Does nothing before the control manager exists.
            if(this.cm != null) this.cm.changeServer();
	}
	
	//método para forçar a execução do processo de controle da sessão
	public void restartProcess()
	{
            if(this.cm != null)
            {
                // Listeners reload their view of dynamic data before the control process restarts.
                // Nothing happens without a control manager.
                for(ProtocolListener pl : this.protocolListenerList)
                {
                    pl.afterLoadDynamicData();
                }
                this.cm.restartProcess();
            }
	}

	//método para verificar se esse jogador local é o servidor da sessão
	public boolean isActive() {
		return this.isActive;
	}

	//método para forçar a definição na flag isActive
	public void setActive(boolean active) {
		this.isActive = active;
	}
        
        //tarefa para ser executada quando o jogador local for o servidor
	public void active(boolean okToRestartProcess) 
        {
            ((ChangeToActiveTask)this.changeToActiveTask).setOkToRestartProcess(okToRestartProcess);
            // Queued, not run: it takes effect on the next update. A second call before then only
            // changes the flag on the queued task.
            this.enqueueTask(this.changeToActiveTask);
        }
        
        //tarefa para alteração no identificador do servidor atual
        synchronized public void changeActiveServer(String newServerId, boolean okToRestartProcess, long sequence)
        {
            ChangeActiveServerTask t = ((ChangeActiveServerTask)this.changeActiveServerTask);
            // Only a higher sequence is accepted, so stale or repeated announcements are ignored.
            // A newer one arriving before update overwrites the queued task's values.
            if(sequence > t.getSequence())
            {
                t.setNewServerId(newServerId);
                t.setOkToRestartProcess(okToRestartProcess);
                t.setSequence(sequence);
                this.enqueueTask(this.changeActiveServerTask);
            }
	}

	//tarefa para alteração do servidor ativo
	public void newActive(boolean okToRestartProcess)
        {
            ((ChangeToNewActiveTask)this.changeToNewActiveTask).setOkToRestartProcess(okToRestartProcess);
            this.enqueueTask(this.changeToNewActiveTask);
	}

	//tarefa de configuração do jogador local pra quando ele não for o servidor
	public void passive(boolean okToRestartProcess)
        {
            ((ChangeToPassiveTask)this.changeToPassiveTask).setOkToRestartProcess(okToRestartProcess);
		this.enqueueTask(this.changeToPassiveTask);
	}
	
	//tarefa para recebimento de controle da sessão
        synchronized public void getControl()
        {
            // Set before queueing, so beforeTransferControl refuses transfers until the dynamic
            // config reload clears it.
            this.waitGetControl = true;
            this.enqueueTask(this.getControlTask);
	}
        
	//retorna se a tarefa de recebimento de controle da sessão está agendada
	public boolean isWaitGetControl() {
            return this.waitGetControl;
        }
        
        //bloqueio para recarga dos dados de configuração dinâmica
	public void loadDynamicConfig() {
            // Only sets the flag. The reload happens inside the next update that has pending
            // tasks.
            this.loadDynamicConfig = true;
	}
	
	//tarefa para recarga dos dados de configuração dinâmica
	public void exeLoadDynamicConfigTask() {
            this.enqueueTask(this.loadDynamicConfigTask);
	}

	//altera o identificador de usuário do servidor associado ao jogador local
	public void changeActiveServerId() {
            // Promotes the id given to setNewServer. A second call without setNewServer sets
            // activeServerId to null.
            this.activeServerId = this.newServerId;
            this.newServerId = null;
	}

	//determina qual o servidor atual da sessão
	public void setActiveServerId(String activeServerId) {
            this.activeServerId = activeServerId;
	}
	
	//define o novo servidor da sessão
	public void setNewServer(String serverId)
	{
            this.newServerId = serverId;
	}
	
	//retorna o identificador do novo servidor da sessão
	public String getNewServerId()
	{
            return this.newServerId;
	}
        
	//retorna se o recebimento de informações do broadcast está bloqueado
	public boolean isReceiveFromBroadcastBlocked() {
            return this.receiveFromBroadcastBlocked;
	}

	//define o bloqueio ao recebimento de informações de broadcast
	public void setReceiveFromBroadcastBlocked(boolean receiveFromBroadcastBlocked) {
            this.receiveFromBroadcastBlocked = receiveFromBroadcastBlocked;
	}
	
	//define o bloqueio ao envio de informações de broadcast
	public void setBroadcastBlocked(boolean broadcastBlocked) {
            this.broadcastBlocked = broadcastBlocked;
	}

	//retorna se o envio de informações para o broadcast está bloqueado
	public boolean isBroadcastBlocked() {
            return this.broadcastBlocked;
	}
	
	//salva os dados de aplicativo em ByteBuffer para broadcast atualizado
	public void saveDataToBroacast(float tpf,  BussinesData dataSource)
	{
            //broadcast está bloqueado quando as informações precisam ser criadas
            if(this.broadcastBlocked)
            {
                // Builds a frame only after the previous one was sent (flag true). Clearing the
                // flag lets broadcastData send it.
                NodeData nodeData = this.getNodeData();
                if(nodeData != null)
                {
                    ByteBuffer ret = dataSource.getBusinessData(tpf, 8, nodeData.getDynamicData());
                    nodeData.saveDynamicData(ret);
                    this.broadcastBlocked = false;
                }
            }
	}
	
	//repassa os dados de aplicativo recebidos do broadcast
	public void receiveDataFromBroadcast(float tpf, BussinesData dataSource)
	{
            //recepção de dados é bloqueada até um novo broadcast ser recebido
            if(!this.receiveFromBroadcastBlocked)
            {
                // Applies the received data once and then blocks until the flag is cleared again,
                // so the same data is not applied twice.
                NodeData nodeData = this.getNodeData();
                if(nodeData != null)
                {
                    dataSource.saveBusinessData(tpf, 8, nodeData.getDynamicData());
                    this.receiveFromBroadcastBlocked = true;
                }
            }
	}
	
	//retorna a lista de listeners
	public List<ProtocolListener> getProtocolListenerList() {
		return this.protocolListenerList;
	}
	
        //recarrega os dados de configuração dinâmica, caso a recarga tenha sido solicitada
	private void checkForUpdateOfDynamicConfig()
	{
            if(this.loadDynamicConfig)
            {
                // Runs under both locks taken in update. Clearing waitGetControl here is what
                // allows control transfers again.
                this.getNodeData().loadDynamicConfigData();
                this.loadDynamicConfig = false;
                //notifica todos os recursos que implementam ProtocolListener
                for(ProtocolListener pl : this.protocolListenerList)
                {
                    pl.afterLoadDynamicData();
                }
                
                if(this.waitGetControl)
                    this.waitGetControl = false;
            }
	}
        
        //retorna se existe a necessidade de realizar o carregamento dos dados de configuração dinâmica
	public boolean isLoadDynamicConfig() 
        {
            return loadDynamicConfig;
	}
        
	//retorna a referência para o gerenciador de controle ativo
	public ControlManager getControlManager()
	{
            return this.cm;
	}
	
        //método chamado para verificar se a transferência de controle da sessão pode acontecer
	public boolean beforeTransferControl(SchedulerServer schedulerServer, boolean okToRestartProcess)
	{
            boolean result;
            // While getControl is pending, listeners are not notified and the transfer is refused.
            if(!this.waitGetControl)
            {
                for(ProtocolListener pl : this.protocolListenerList)
                {
                    pl.beforeTransferControl(schedulerServer, okToRestartProcess);
                }
                result = true;
            }
            else
                result = false;
            
            return result;
	}
	
	// usar apenas para objetos NodeLocal, que é capaz de enviar e receber informações
	public void update(float tpf, BussinesData bd)
	{
            // The queue is checked without a lock, so a task added just after waits for the next
            // update. Locks dbm and then this; other code taking both must use the same order to
            // avoid deadlock. Tasks queued by onSessionReady wait until it has created dbm.
            if(this.pendingTasks.size() > 0 && this.dbm != null)//existem agendamentos pendentes para serem realizados
            {
                synchronized(this.dbm)
                {
                    synchronized(this)
                    {
                        // Tasks run first so that a reload they request is applied in this same
                        // update, before the frame is sent or received.
                        this.checkPendingTasks();
                        this.checkForUpdateOfDynamicConfig();
                        this.handleSendReceive(tpf, bd);
                    }
                }
            }
            else
            {
                this.handleSendReceive(tpf, bd);
            }
	}
	
	//método para executar o processamento das tarefas agendadas
        private void checkPendingTasks()
	{
           while(this.pendingTasks.size() > 0)
            {
                // First in, first out. enqueueTask re-enters the held lock, so a task queued by a
                // running task runs in the same pass.
                Task t = this.pendingTasks.get(0);//recupera a primeira tarefa da fila
                this.pendingTasks.remove(t);//remove e realiza a execução da tarefa
                t.execute();
            }
	}
	
	//método chamado no procedimento abortar sessão antes que ela realmente termine
	public void waitFinalizationTaskCall()
	{ 
            this.existsFinalizationTask = true;
	}

	//método para verificar se existe uma tarefa de finalização da sessão agendada
	public boolean existsFinalizationTask() {		
            return this.existsFinalizationTask;
	}
	
	//método para executar a tarefa de finalização da sessão
	public void executeFinalizationTask()
	{
            // Does nothing unless waitFinalizationTaskCall ran first and the control manager
            // exists.
            if(this.existsFinalizationTask && this.cm != null)
            {
                this.cm.executeMultiplayerFinalization();
            }
	}
	
	//método de agendamento de tarefas
        synchronized private void enqueueTask(Task task)
	{
            // Uses equals via contains, so a task already waiting is not queued twice.
            if(!this.pendingTasks.contains(task))
                this.pendingTasks.add(task);
	}
        
        //método que realiza o envio ou a recepção dos dados conforme o jogador local seja ou não o servidor
	private void handleSendReceive(float tpf, BussinesData bd)
	{
            if(bd == null) return;//sem fonte de dados: update executa apenas as tarefas agendadas
            if(this.isActive())//instância local é o servidor
            {
                this.saveDataToBroacast(tpf, bd);
            }
            else//instância local é o cliente
            {
                this.receiveDataFromBroadcast(tpf, bd);
            }
	}
	
	//método para  retornar o número da versão do aplicativo
	public String getVersionControl()
        {
            return this.versionControl;
        }
	
	//método para definir o número da versão do aplicativo
	public void setVersionControl(String versionControl)
	{
            // Null is ignored and the previous version is kept.
            if(versionControl != null)
                this.versionControl = versionControl;
	}
	
	//método para notificar a event listeners a detecção de um node com versão inválida
	public void onInvalidVersionDetected(Node n)
	{
            for(ProtocolListener p : this.protocolListenerList)
            {
                p.onInvalidVersionDetected(this, n);
            }
	}

        //métodos para gerenciamento de packs
        //método para recuperação da lista com informações resumidas sobre os packs
	public FileDataVO[] getPacks()
	{
            // Packs from all listeners are joined in listener order, each stamped with this node's
            // id on the listener's own object. If none returns a pack, the last listener's empty
            // array is returned, or Constants.emptyPacksList when there are no listeners.
            FileDataVO[] packs = Constants.emptyPacksList;
            List<FileDataVO> list = new LinkedList<FileDataVO>();
            for(ProtocolListener p : this.protocolListenerList)
            {
                packs = p.getPacks();
                int length = packs.length;
                for(int i = 0; i < length; i++)
                {
                    FileDataVO pck = packs[i];
                    pck.setFileOwner(this.getId());
                    list.add(pck);
                }
            }

            if(list.size() > 0)
            {
                packs = new FileDataVO[list.size()];
                int idx = 0;
                for(FileDataVO pck : list)
                {
                    packs[idx] = pck;
                    idx++; 
                }
                
                list.clear();
            }
            
            return packs;
	}
        
	//método para verificar se algum pack existente na lista deve ser atualizado
        public Map<String, FileDataVO> checkIfPacksUpdate(Map<String, FileDataVO> list)
        {
            // Listeners update the given map in place, and the same map is returned.
            for(ProtocolListener p : this.protocolListenerList)
            {
                p.checkIfPacksUpdate(list);
            }
            
            return list;
        }
        
        //métodos para tratamento dos dados dos arquivos com demanda de atualização; nomes dos métodos são auto-explicativos
        public void setPacksToSend(Map<String, FileDataVO> list)
        {
            // Merges into the current map. An existing name is overwritten and nothing is removed.
            this.packsToSend.putAll(list);
        }
        
        //retorna a lista de packs a serem enviados aos clientes
        public Map<String, FileDataVO> getPacksToSend(){
            return this.packsToSend;
        }
        
        public long getPacksToSendByteSize()
        {
            // Listeners work on a copy, so they may remove entries without changing packsToSend.
            // For example, listeners reporting 100 and 250 bytes give 354.
            long ret = 4; //tamanho do cabeçalho com a quantidade de packs
            Map<String, FileDataVO> listAux = new TreeMap<String, FileDataVO>();
            listAux.putAll(this.packsToSend);
            for(ProtocolListener p : this.protocolListenerList)
            {
                ret += p.getPacksToSendByteSize(listAux);
            }
            listAux.clear();
            return ret;
        }
        
        public void copyPacksToSend(ByteBuffer bb)
        {
            this.copyPacksToSend(bb, this.packsToSend);
        }
        
        public void copyPacksToSend(ByteBuffer bb, Map<String, FileDataVO> list)
        {
            Map<String, FileDataVO> listAux = new TreeMap<String, FileDataVO>();
            listAux.putAll(list);
            // Listeners remove each pack they copy from the copy. If some remain, the count is
            // patched in place, e.g. 5 packs with 2 left gives 3, and the position stays at the end
            // of the copied data.
            int position = bb.position();
            int initSize = listAux.size();
            bb.putInt(initSize);
            for(ProtocolListener p : this.protocolListenerList)
            {
                 p.copyPacksToSend(bb, listAux);
            }
            //corrige a quantidade de packs quando nem todos foram copiados
            if(listAux.size() > 0)
            {
                bb.putInt(position, initSize - listAux.size());
            }
        }
        
          //copia somente os packs atualizados
        public void copyPacksToSendUpdated(ByteBuffer bb, Map<String, FileDataVO> list)
        {
            Map<String, FileDataVO> listAux = new TreeMap<String, FileDataVO>();
            listAux.putAll(list);
            int position  =  bb.position();
            int initSize  =  listAux.size();
            // The count written is the size of the given map and is not corrected afterwards.
            bb.putInt(initSize);
            for(ProtocolListener p : this.protocolListenerList)
            {
                 p.copyPacksToSendUpdated(bb, listAux);
            }
            listAux.clear();
        }
        
        //repassa o objeto ByteBuffer para os ProtocolListeners salvarem de acordo com a implementação de cada um
        public void savePacks(ByteBuffer bb)
        {
            // Every listener reads from the same start position. Packs a listener saved are
            // removed from packsToReceive.
            int position = bb.position();
            for(ProtocolListener p : this.protocolListenerList)
            {
                 Map<String, FileDataVO> list = p.savePacks(bb);
                 for(Map.Entry<String, FileDataVO> e : list.entrySet())
                 {
                    this.packsToReceive.remove(e.getKey());
                 }
                 list.clear();
                 bb.rewind();
                 bb.position(position);
            }
        }
        
        public long getPackSize(String pck)
        {
            long ret = 0;
            for(ProtocolListener p : this.protocolListenerList)
            {
                // Sizes from all listeners are summed.
                ret += p.getPackSize(pck);
            }
            return ret;
        }
        
        public long getPackSizeUpdated(String pckName, Long fileDate)
        {
            long ret = 0;
            for(ProtocolListener p : this.protocolListenerList)
            {
                // The first nonzero answer wins; 0 means no listener knows the pack.
                ret = p.getPackSizeUpdated(pckName, fileDate);
                if(ret != 0)
                    break;
            }
            return ret;
        }
        
        public long getPackDate(String pckName)
        {
            long ret = 0;
            for(ProtocolListener p : this.protocolListenerList)
            {
                // The first nonzero date wins; 0 means no listener knows the pack.
                ret = p.getPackDate(pckName);
                if(ret != 0)
                    break;
            }
            return ret;
        }
        
	//método de recebimento de mensagens confiáveis longas
	private void receiveLargeMsg(String from, ProtocolBuffer receiveReliableBuffer)
        {
            // When the last chunk arrives, the assembled message goes through
            // receiveReliableMessage again under the same lock, reusing receiveReliableBuffer. Its
            // PackHandler is released afterwards.
            PackHandler msgFinal = this.largePacksManager.receiveChunk(from, receiveReliableBuffer);
            if(msgFinal != null)
            {
                this.receiveReliableMessage(from, msgFinal.getBuffer());
                this.largePacksManager.dispose(msgFinal);
            }
	}
}
